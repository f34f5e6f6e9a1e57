/*
 * Image payload of type IMAGE whose entity is an ImageInfo holding a url and a size string. The
 * size is either passed through as given or built as "{width,height}" from two ints.
 */
package com.norvador.aduio.service.core.bean;

import com.taltabex.bean.Data;

import java.util.Locale;

public class ImageData extends AbsData<ImageData.ImageInfo,Void>{

    public ImageData(ImageInfo entity) {
        super(Data.DataType.IMAGE);
        this.entity = entity;
    }

    public static class ImageInfo {
        /**
         * Stores size as given with no check, so it need not follow the "{width,height}" form.
         */
        public ImageInfo(String url, String size) {
            this.url = url;
            this.size = size;
        }

        /**
         * Builds size as "{width,height}", e.g. 640 and 480 give "{640,480}", in ASCII digits
         * whatever the device's locale.
         */
        public ImageInfo(String url, int width, int height) {
            this.url = url;
            this.size = String.format(Locale.ROOT,
                    "{%d,%d}",
                    width,
                    height);
        }

        public String url;
        public String size;

        /**
         * Wraps both fields in single quotes; null fields print as null.
         */
        @Override
        public String toString() {
            return "ImageInfo{" +
                    "url='" + url + '\'' +
                    ", size='" + size + '\'' +
                    '}';
        }
    }
}
