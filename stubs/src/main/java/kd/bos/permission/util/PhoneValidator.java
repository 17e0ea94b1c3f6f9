// Stand-in for the platform's PhoneValidator: checks a mainland mobile number (11 digits, 13x to 19x).
package kd.bos.permission.util;

import kd.bos.exception.KDBizException;

public class PhoneValidator {

    private final String phone;
    private final boolean mobile;

    public PhoneValidator(String phone, boolean mobile) {
        this.phone = phone;
        this.mobile = mobile;
    }

    public void check() {
        String number = phone == null ? "" : phone.trim().replaceFirst("^\\+86", "");
        if (mobile ? !number.matches("1[3-9]\\d{9}") : !number.matches("[0-9-]{7,20}")) {
            throw new KDBizException("Invalid phone number: " + phone);
        }
    }
}
