package d.b.a.a;

/** Stand-in for the billing library's setup listener (minified name as called). */
public interface e_2 {
    void a(int responseCode);
}
