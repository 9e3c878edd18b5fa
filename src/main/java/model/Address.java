/*
 * One postal address entry of a Person, with its type and update time.
 */
package model;

public class Address {
    public String id;
    public int type;
    public long updatedAt;
    public String street;
    public String zip;
    public String city;
    public String country;
    public String formattedAddress;
}
