package com.torrevia.uvce.tpouvce.Adapter.NotificationAdapter;

/**
 * Plain holder for one notification card: title, body and date as the back end sends them.
 */
public class NotificationCardData {
    private String title;
    private String body;
    private String date;

    public NotificationCardData(String title, String body, String date) {
        this.title = title;
        this.body = body;
        this.date = date;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getDate() {
        return date;
    }
}
