/*
 * Fields have only getters, so they are filled by reflection such as JSON parsing.
 */
package com.belribex.lolicam.entity;

import java.util.List;

/**
 * The server's list of templates for the template picker.
 */
public class LocalTemplateInfo {
    /**
     * Null unless the parsed answer carried a data list; getData passes it on as is.
     */
    private List<TemplateSphoto> data;

    public List<TemplateSphoto> getData() {
        return data;
    }

    public static class TemplateSphoto {
        private String templateId;
        private String image;
        private String zipurl;

        public String getTemplateId() {
            return templateId;
        }

        public String getImage() {
            return image;
        }

        public String getZipurl() {
            return zipurl;
        }
    }
}
