package model;

import java.io.Serializable;

/** One playable item: the player screen and both background services receive lists of these. */
public class VideoModel implements Serializable {

    public String id;
    public String title;
    public String url;
    public String category;
    public String message;
}
