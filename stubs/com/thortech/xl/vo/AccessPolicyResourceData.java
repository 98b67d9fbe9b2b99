/*
 * Stand-in for the legacy engine's data that an access policy gives a resource object's form:
 * field name to value.
 */
package com.thortech.xl.vo;

import java.util.HashMap;

public class AccessPolicyResourceData {

    private final HashMap<String, String> formData;

    public AccessPolicyResourceData(HashMap<String, String> formData) {
        this.formData = formData;
    }

    public HashMap<String, String> getFormData() {
        return formData;
    }
}
