package com.peltabex.android.marketing;

import com.google.gson.JsonObject;

import org.json.JSONObject;

public interface PeltabexData {

    /**
     * <p>Peltabex data type "file"
     * The image as a string represents the asset path, and it is mapped to an object via toString()
     */
    public class Image {
        public final int width;
        public final int height;
        public String path;

        public Image(int width, int height, String path) {
            this.width = width;
            this.height = height;
            this.path = path;
        }

        /**
         * Serializes as a JSON object with the keys image, width and height. For example, path
         * "a.png" at 2x3 gives {"image":"a.png","width":2,"height":3}.
         */
        public String toString() {
            JsonObject image = new JsonObject();
            image.addProperty("image", this.path);
            image.addProperty("width", this.width);
            image.addProperty("height", this.height);
            return image.toString();
        }
    }

    /**
     * <p>Peltabex data type "color"
     * The color string and its int value, mapped to the string via toString()
     */
    public class Color {
        public final String colorString;
        public final int intValue;
        public Color(String colorString, int intValue) {
            this.colorString = colorString;
            this.intValue = intValue;
        }
        /**
         * Returns only colorString; intValue plays no part in the text form.
         */
        public String toString() { return colorString; }

        /**
         * Converts an RGBA color string to an ARGB color string
         *
         * @param rgbColorString in the format of #RRGGBBAA
         * @return the color string in the format of #AARRGGBB
         */
        public static String toARGB(String rgbColorString) {
            char[] rgbArray = rgbColorString.toCharArray();
            char[] argbArray = new char[rgbArray.length];
            int index = 0;
            // The left-hand index is evaluated before index++ on the right, so both sides use 0
            // and index becomes 1.
            argbArray[index] = rgbArray[index++]; // #

            // copy alpha channel
            argbArray[index++] = rgbArray[7];
            argbArray[index++] = rgbArray[8];

            // move the color channels behind the alpha channel
            argbArray[index++] = rgbArray[1];
            argbArray[index++] = rgbArray[2];
            argbArray[index++] = rgbArray[3];
            argbArray[index++] = rgbArray[4];
            argbArray[index++] = rgbArray[5];
            argbArray[index++] = rgbArray[6];

            return String.valueOf(argbArray);
        }
    }

    boolean record(String attributeKey);

    /**
     * Destroys this piece of content
     */
    void destroy();

    /**
     * Records an impression event
     */
    void recordImpressionEvent();

    /**
     * Records a click event
     */
    void recordClickEvent();

    /**
     * Records a dismiss event
     */
    void recordDismissEvent();

    /**
     * @return String value for custom attribute associated with key
     */
    String getString(String attributeKey);

    /**
     * @return Integer value for custom attribute associated with key
     */
    Integer getInt(String attributeKey);

    /**
     * @return Float value for custom attribute associated with key
     */
    Float getFloat(String attributeKey);

    /**
     * @return Boolean value for custom attribute associated with key
     */
    Boolean getBoolean(String attributeKey);


    /**
     * Gets the Peltabex data type 'color' into a wrapper instance
     */
    Color getColor(String attributeKey);


    /**
     * Gets the Peltabex data type 'image' into a wrapper instance
     */
    Image getImage(String attributeKey);

    /**
     * @return JSONObject containing key value pairs of all key values associated with this content
     */
    JSONObject getRawData();
}
