package com.project.gtctracker.model;

import java.util.List;

/**
 * The getNews reply.
 */
public class NewsModel {

    private List<News> news;

    /**
     * The news items, in server order.
     */
    public List<News> getNews() {
        return news;
    }
}
