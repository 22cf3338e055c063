/*
 * Holds one Firebase configuration: an API key, an application id, a database URL and a storage
 * bucket. getNewStorage fills it from a database entry through the no-argument constructor and the
 * setters.
 */
package ua.lannotix.admin.throwdown.Active.Util;

public class StorageID {
    private String applicationId;
    private String apikey;
    private String databaseurl;
    private String storagebucket;

    /**
     * Leaves storagebucket null; only setStoragebucket sets it.
     */
    public StorageID(String apikey, String applicationId, String databaseurl) {
        this.apikey = apikey;
        this.applicationId = applicationId;
        this.databaseurl = databaseurl;
    }

    public StorageID(){}

    public String getDatabaseurl() {
        return databaseurl;
    }

    public void setDatabaseurl(String databaseurl) {
        this.databaseurl = databaseurl;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public String getApikey() {
        return apikey;
    }

    public void setApikey(String apikey) {
        this.apikey = apikey;
    }


    public String getStoragebucket() {
        return storagebucket;
    }

    public void setStoragebucket(String storagebucket) {
        this.storagebucket = storagebucket;
    }
}
