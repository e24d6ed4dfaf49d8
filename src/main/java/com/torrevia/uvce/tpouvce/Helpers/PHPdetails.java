/*
 * Holds the backend address and the tag values that callers send in the "tag" form field. A caller
 * picks a tag through its getter and adds it to the fields it passes to BackEndConnection, which
 * posts them to getUrl(). DeregisterFragment, for example, sends the dereg tag together with the
 * user's register number.
 */
package com.torrevia.uvce.tpouvce.Helpers;

public class PHPdetails
{
    /**
     * Single POST endpoint used by BackEndConnection for every request. The system property
     * tpo.backend.url points it elsewhere.
     */
    private static String url = "https://tpo-backend.example/App_data/AppNew.php";
    /**
     * Tag values. Each is read through its own getter, and the class has no setters, so they keep
     * the values set here.
     */
    private static String submitRegisterTag = "submitReg";
    private static String submitLoginTag = "login";
    private static String submitForgotPasswordTag = "forgotPassword";
    private static String submitDeregisterTag = "submitDeReg";
    private static String submitFCMtoken = "fcmtoken";
    private static String viewAllCompaniesTag = "viewallcompanies";
    private static String viewRegisteredCompaniesTag = "viewregcompanies";
    private static String viewRegisterToCompanyTag = "regcompanies";
    private static String viewDeregisterFromCompanyTag = "dereg";
    private static String viewProfileTag = "profile";
    private static String viewNotificationsTag = "notification_activity";

    /**
     * The property is read on every call, so setting it at runtime affects the next request. When
     * the property is unset, the built-in address is returned.
     */
    public static String getUrl() {
        return System.getProperty("tpo.backend.url", url);
    }

    public static String getSubmitDeregisterTag() {
        return submitDeregisterTag;
    }

    public static String getSubmitForgotPasswordTag() {
        return submitForgotPasswordTag;
    }

    public static String getSubmitLoginTag() {
        return submitLoginTag;
    }

    public static String getSubmitRegisterTag() {
        return submitRegisterTag;
    }

    public static String getViewAllCompaniesTag() {
        return viewAllCompaniesTag;
    }

    public static String getViewDeregisterFromCompanyTag() {
        return viewDeregisterFromCompanyTag;
    }

    public static String getViewProfileTag() {
        return viewProfileTag;
    }

    public static String getViewRegisteredCompaniesTag() {
        return viewRegisteredCompaniesTag;
    }

    public static String getViewRegisterToCompanyTag() {
        return viewRegisterToCompanyTag;
    }

    public static String getViewNotificationsTag() {
        return viewNotificationsTag;
    }

    public static String getSubmitFCMtoken() {
        return submitFCMtoken;
    }
}
