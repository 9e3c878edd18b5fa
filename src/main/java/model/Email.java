/*
 * One email address entry of a Person, held in public fields.
 */
package model;

public class Email {
    public String id;
    public int type;
    public long updatedAt;
    public String address;
}
