package model;

import java.util.ArrayList;
import java.util.List;

/**
 * One person of the CRM with the contact data that the contact sync writes.
 */
public class Person {
    public String id;
    public String prefix;
    public String firstName;
    public String lastName;
    public String company;
    public long lastModified;
    public final List<Phone> phones = new ArrayList<>();
    public final List<Email> emails = new ArrayList<>();
    public final List<Homepage> homepages = new ArrayList<>();
    public final List<Address> addresses = new ArrayList<>();
}
