/* Stand-in for the ironSource SDK (not the real SDK): only the members the adapter calls. */
package com.ironsource.mediationsdk;

public class IronSourceSegment {
    private int age;
    private String gender;

    public void setAge(int age) {
        this.age = age;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    @Override
    public String toString() {
        return "age=" + age + " gender=" + gender;
    }
}
