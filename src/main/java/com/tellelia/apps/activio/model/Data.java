/*
 * Pairs an image resource id with text: textToShow and textForApi come through setters, while txt
 * comes through the package-private constructor. All fields are public.
 */
package com.tellelia.apps.activio.model;

public class Data {

    public String getTextToShow() {
        return textToShow;
    }

    public void setTextToShow(String textToShow) {
        this.textToShow = textToShow;
    }

        public String getTextForApi() {
        return textForApi;
    }

    public void setTextForApi(String textForApi) {
        this.textForApi = textForApi;
    }

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public Data() {
            }

    public String textToShow;
    public String textForApi;
    public String txt;
    public int imageId;

    /**
     * Sets only imageId and txt; textToShow and textForApi stay null.
     */
    Data(int _imageId, String _text) {
        imageId = _imageId;
        txt = _text;
    }
}
