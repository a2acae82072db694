package app.alarm;

/**
 * Classe caractérisant notre Alarme.
 */
public class Alarm {
    public int hour;
    public int minute;

    public boolean enabled;
    public boolean[] repeatDays;
    public boolean vibrate;
    public String label;

    public String p_title;//titre
    public String ringtone; //ressource de la sonnerie
    public String sound;
    public int repeatCount;
    public String note;

    public int volume; //Volume spécifié
    public long lastTriggered;


    public Alarm() { //Le constructeur de la classe Alarme avec paramètres par défaut
        this(20, 0);
    }

    public Alarm(int h, int m) { //Le constructeur de la classe alarme
        hour = h;
        minute = m;
        enabled = true;
        // Seven flags, one per weekday, all off, so a new alarm does not repeat.
        repeatDays = new boolean[]{false, false, false, false, false, false, false};
        vibrate = false;
        this.p_title = "";
        this.note = "";
        this.sound = "";
        this.ringtone = "";
        this.lastTriggered=0;
        this.repeatCount=1;
        this.volume = 70;
    }

    //Permet d'accéder à la ressource de la sonnerie
    public String getRingtone(){
        return this.ringtone;
    }

    //Permet d'accéder au titre de la sonnerie
    public String getTitle(){
        return this.p_title;
    }

    /**
     * Only the minute is zero-padded, so 7:05 shows as "7:05" and 20:00 as "20:00".
     */
    public String formatTime() { //affichage de l'heure au format h:mm
        String dep="";
        if (this.minute<10) {
            dep = "0";
        }
        return (""+this.hour +":"+dep+this.minute);
    }

}
