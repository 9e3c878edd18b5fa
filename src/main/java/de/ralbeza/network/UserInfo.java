/*
 * Holds the user data read from the server's JSON; Gson maps each field to its snake_case key.
 */
package de.ralbeza.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class UserInfo {

    @Expose
    @SerializedName("user_id")
    public int userId;

    @Expose
    @SerializedName("api_key")
    public String apiKey;

    @Expose
    @SerializedName("user_natural_name")
    public String userNaturalName;

    /**
     * Starts as an empty list rather than null.
     */
    @Expose
    @SerializedName("active_accounts")
    public List<String> activeAccounts = new ArrayList<>();
}
