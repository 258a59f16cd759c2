/*
 * Pairs a name with a text value; the int constructor stores the number as decimal text, 42 as
 * "42".
 */
package app.model;

public class InfoItem {
    public String name;
    public String value;

    public InfoItem(String name, int value) {
        this.name = name;
        this.value = String.valueOf(value);
    }

    public InfoItem(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
