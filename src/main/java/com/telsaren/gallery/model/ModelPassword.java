package com.telsaren.gallery.model;

/**
 * The vault PIN with its security question and answer (a row of tblpassword).
 */
public class ModelPassword {

    private String pwd;
    private String securityQuestion;
    private String securityAnswer;

    public ModelPassword(String pwd, String securityQuestion, String securityAnswer) {
        this.pwd = pwd;
        this.securityQuestion = securityQuestion;
        this.securityAnswer = securityAnswer;
    }

    public String getPwd() {
        return pwd;
    }

    public String getSecurityQuestion() {
        return securityQuestion;
    }

    public String getSecurityAnswer() {
        return securityAnswer;
    }
}
