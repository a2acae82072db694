/*
 * Holds one search hit's title, artist, id, album, image URL and duration as public fields.
 */
package app.alarm;

//Classe contenant les informations d'un objet
public class SearchResult {

    public String title;
    public String artist;
    public long id;
    public String album;
    public String imageUrl;
    public int duration;

    public SearchResult(String title, String artist, long id, String album, String imageUrl, int duration) {
        this.title = title;
        this.id = id;
        this.album = album;
        this.imageUrl = imageUrl;
        this.artist = artist;
        this.duration = duration;
    }

    @Override
    public String toString() {
        // Only the title is printed: a title X gives SingleResult{title='X'}.
        return "SingleResult{" +
                "title='" + title + '\'' +
                '}';
    }
}
