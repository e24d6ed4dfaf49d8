/*
 * Holds one company drive's details as plain strings for the company list. The two constructors
 * fill different fields: the first sets branches but leaves cid null, and the second sets cid but
 * leaves branches null. Getters return whatever was last stored, including null for a field
 * neither constructor nor setter filled, and setters replace a single field.
 */
package com.torrevia.uvce.tpouvce.Adapter.CompanyAdapter;

public class CompanyCardData {
    private String cid;
    private String name;
    private String category;
    private String profile;
    private String jobLocation;
    private String dateOfDrive;
    private String lastDate;
    private String branches;

    /**
     * Takes branches before lastDate, which is not the field order, so callers must pass arguments
     * in this order; cid stays null until setCid is called.
     */
    public CompanyCardData(String name, String category, String profile, String jobLocation, String dateOfDrive,
                           String branches, String lastDate) {
        this.name = name;
        this.category = category;
        this.profile = profile;
        this.jobLocation = jobLocation;
        this.dateOfDrive = dateOfDrive;
        this.lastDate = lastDate;
        this.branches = branches;
    }

    /**
     * Leaves branches null until setBranches is called; when_required is neither stored nor read,
     * so true and false build identical objects.
     */
    public CompanyCardData(String cid, String name, String category, String profile, String jobLocation,
                           String dateOfDrive, String lastDate,boolean when_required) {
        this.cid = cid;
        this.name = name;
        this.category = category;
        this.profile = profile;
        this.jobLocation = jobLocation;
        this.dateOfDrive = dateOfDrive;
        this.lastDate = lastDate;
    }

    /**
     * Null for objects built with the seven-argument constructor unless setCid was called.
     */
    public String getCid() {
        return cid;
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }

    public String getProfile() {
        return profile;
    }

    public String getJobLocation() {
        return jobLocation;
    }

    public String getDateOfDrive() {
        return dateOfDrive;
    }

    public String getLastDate() {
        return lastDate;
    }

    /**
     * Null for objects built with the cid constructor unless setBranches was called.
     */
    public String getBranches() {
        return branches;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public void setJobLocation(String jobLocation) {
        this.jobLocation = jobLocation;
    }

    public void setDateOfDrive(String dateOfDrive) {
        this.dateOfDrive = dateOfDrive;
    }

    public void setLastDate(String lastDate) {
        this.lastDate = lastDate;
    }

    public void setBranches(String branches) {
        this.branches = branches;
    }
}
