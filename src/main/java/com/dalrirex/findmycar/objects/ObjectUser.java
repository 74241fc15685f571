/*
 * Holds one user's account, contact and address data as a Realm-persisted, Serializable record
 * keyed by iduser. The setters for name, last name, user name, street and city replace apostrophes
 * with an acute accent before storing, while the other setters store values as given. The display
 * helpers build name and address strings from the stored parts, skipping parts that
 * Utils.isStringNullOrEmpty rejects. isPremium checks the numeric typeUser against TypeUser
 * values, and userLogged is a plain flag that callers set and read.
 */
package com.dalrirex.findmycar.objects;

import com.dalrirex.findmycar.Util.Utils;
import com.dalrirex.findmycar.enums.TypeUser;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;

public class ObjectUser extends RealmObject implements Serializable {

    @PrimaryKey
    private String iduser;
    private String userName;
    private String name;
    private String lastName;
    private String email;
    private String pass;
    private String phone;

    private String street;
    private String addressAditionalInformation;//piso puerta grupo escalera
    private String city;
    private String province; //state
    private String country;
    private String countryCode;
    private String zipCode;

    private boolean loginFacebookGoogle;
    private String idFBOrGoogle;

    private boolean userGhost;

    /**
     * Stores the numeric TypeUser value rather than the enum; the constructor sets it to
     * TypeUser.USER, and isPremium compares against it.
     */
    private int typeUser;

    //To know if is a currently user logged
    private boolean userLogged;

    /**
     * Identity and credential fields start null, as do country and countryCode; phone, the other
     * address parts and idFBOrGoogle start as empty strings.
     */
    public ObjectUser() {
        super();
        iduser = null;
        userName = null;
        name = null;
        lastName = null;
        email = null;
        pass = null;
        phone = "";
        street = "";
        addressAditionalInformation = "";
        city = "";
        province = "";
        country = null;
        countryCode = null;
        zipCode = "";
        loginFacebookGoogle = false;
        idFBOrGoogle = "";
        typeUser = TypeUser.USER.value(); //User by default
        userGhost = false; // False By Default;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        // Replaces every apostrophe with an acute accent before storing; the argument must be
        // non-null because replace is called on it.
        this.name = name.replace("'", "´");
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName.replace("'", "´");
    }

    /**
     * Joins the name parts with one space, e.g. "Ana" and "Ruiz" give "Ana Ruiz"; with only a last
     * name the result is " Ruiz", and with neither it is an empty string.
     */
    public String getNameLastName() {
        String returnValue = "";
        if (!Utils.isStringNullOrEmpty(this.name)) {
            returnValue += this.name;
        }

        if (!Utils.isStringNullOrEmpty(this.lastName)) {
            returnValue += " " + this.lastName;
        }
        return returnValue;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public boolean isLoginFacebookGoogle() {
        return loginFacebookGoogle;
    }

    public void setLoginFacebookGoogle(boolean loginFacebookGoogle) {
        this.loginFacebookGoogle = loginFacebookGoogle;
    }

    public String getIduser() {
        return iduser;
    }

    public void setIduser(String iduser) {
        this.iduser = iduser;
    }

    public String getStreet() {
        return street;
    }

    /**
     * Street, then " - " and the extra information, e.g. "Main St" and "3B" give "Main St - 3B";
     * parts that are empty are left out.
     */
    public String getAddressCompletly() {
        String returnValue = "";

        //Calle
        if (!Utils.isStringNullOrEmpty(this.street)) {
            returnValue += this.street;
        }

        //Puerta/piso/grupo/escalera
        if (!Utils.isStringNullOrEmpty(this.addressAditionalInformation)) {
            returnValue += " - " + this.addressAditionalInformation;
        }

        return returnValue;
    }

    /**
     * City followed by the zip code in parentheses, e.g. "Madrid" and "28001" give "Madrid
     * (28001)"; parts that are empty are left out.
     */
    public String getZipCodeAndLocality() {
        String returnValue = "";

        //Ciudad
        if (!Utils.isStringNullOrEmpty(this.city)) {
            returnValue += this.city;
        }

        //Codigo postal
        if (!Utils.isStringNullOrEmpty(this.zipCode)) {
            returnValue += " (" + this.zipCode + ")";
        }

        return returnValue;
    }

    public void setStreet(String street) {
        this.street = street.replace("'", "´");
    }

    public String getAddressAditionalInformation() {
        return addressAditionalInformation;
    }

    public void setAddressAditionalInformation(String addressAditionalInformation) {
        this.addressAditionalInformation = addressAditionalInformation;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city.replace("'", "´");
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName.replace("'", "´");
    }

    public String getIdFBOrGoogle() {
        return idFBOrGoogle;
    }

    public void setIdFBOrGoogle(String idFBOrGoogle) {
        this.idFBOrGoogle = idFBOrGoogle;
    }

    public int getTypeUser() {
        return typeUser;
    }

    public void setTypeUser(int typeUser) {
        this.typeUser = typeUser;
    }

    /**
     * True only for PREMIUM and PREMIUM_DIARY; USER and any other stored number count as not
     * premium.
     */
    public boolean isPremium(){
        if (typeUser == TypeUser.PREMIUM.value() || typeUser == TypeUser.PREMIUM_DIARY.value()) {
            return true;
        }
        return false;
    }

    public boolean isUserGhost() {
        return userGhost;
    }

    public void setUserGhost(boolean userGhost) {
        this.userGhost = userGhost;
    }

    public boolean isUserLogged() {
        return userLogged;
    }

    public void setUserLogged(boolean userLogged) {
        this.userLogged = userLogged;
    }
}
