package com.android.audio.player.bean;

/**
 * 音乐
 * One song as MediaStore reports it; url is the file's absolute path and cover the album art path.
 */
public class Music {

    private String id;
    private String title;
    private String singer;
    private String url;
    private String album;
    private String cover;

    public Music(String id, String title, String singer, String url, String album, String cover) {
        this.id = id;
        this.title = title;
        this.singer = singer;
        this.url = url;
        this.album = album;
        this.cover = cover;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSinger() {
        return singer;
    }

    public String getUrl() {
        return url;
    }

    public String getAlbum() {
        return album;
    }

    public String getCover() {
        return cover;
    }
}
