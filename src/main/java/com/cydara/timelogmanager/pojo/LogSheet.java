/*
 * Jackson target for the log sheet; it holds the rows under the content key, or null when that key
 * is absent.
 */
package com.cydara.timelogmanager.pojo;

import java.util.List;

/**
 * The log sheet JSON: {"content": [rows]}.
 */
public class LogSheet {
    private List<Content> content;

    public List<Content> getContent() {
        return content;
    }

    public void setContent(List<Content> content) {
        this.content = content;
    }
}
