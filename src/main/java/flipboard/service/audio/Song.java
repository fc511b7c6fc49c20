package flipboard.service.audio;

// What the player plays: its stream and what is shown of it.
public class Song {
    public final String title;
    public final String artist;
    public final String url;
    public String description;
    public String imageUrl;

    public Song(String title, String artist, String url) {
        this.title = title;
        this.artist = artist;
        this.url = url;
    }
}
