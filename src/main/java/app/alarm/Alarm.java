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

    public String title;//titre
    public String ringtone; //ressource de la sonnerie
    public String sound;
    public int trackCount;
    public String imageUrl;

    public int volume; //Volume spécifié
    public long songId;
    public String type; //track, catalog, album, playlist, podcast, flow
    public String name;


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
        this.label = "";
        this.title = "";
        this.imageUrl = "";
        this.sound = "";
        this.ringtone = "";
        this.songId=0;
        this.trackCount=1;
        this.type = "bip";
        this.volume = 70;
    }

    //Permet d'accéder à la ressource de la sonnerie
    public String getRingtone(){
        return this.ringtone;
    }

    //Permet d'accéder au titre de la sonnerie
    public String getTitle(){
        return this.title;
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

    public boolean isEnabled() { return enabled; }

    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    public boolean[] getRepeatDays() { return repeatDays; }

    public void setRepeatDays(boolean[] repeatDays) { this.repeatDays = repeatDays; }

    public int getHour() { return hour; }

    public int getMinute() { return minute; }

    public String getLabel() { return label; }

    public void setLabel(String label) { this.label = label; }

    public void setVibrate(boolean vibrate) { this.vibrate = vibrate; }

    public void setVolume(int volume) { this.volume = volume; }

    // Ce que renvoie le choix de musique (DeezerActivity / DeezerActivityCustom) :
    // titre "Titre - Artiste", grande image, id, petite image, type et nombre de pistes.
    public void setTitle(String title) { this.title = title; }

    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }

    public void setSongId(long songId) { this.songId = songId; }

    public void setSmallImageUrl(String smallImageUrl) { this.sound = smallImageUrl; }

    public void setType(String type) { this.type = type; }

    public void setTrackCount(int trackCount) { this.trackCount = trackCount; }

}
