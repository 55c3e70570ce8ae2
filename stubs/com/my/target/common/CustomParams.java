/* Stand-in for the myTarget SDK: only what the CAS adapter calls. */
package com.my.target.common;

public final class CustomParams {
    private int age;
    private int gender = -1;

    public void setAge(int age) {
        this.age = age;
    }

    /** Read by the tests only. */
    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }
}
