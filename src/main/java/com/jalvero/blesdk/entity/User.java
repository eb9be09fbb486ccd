/*
 * Holds the profile that MsgSdk.setUser passes to CommandBuilder.buildUserInfo; a fresh User
 * already carries default values, so only the changed fields need setting.
 */
package com.jalvero.blesdk.entity;

/**
 * The user profile the watch uses for its calorie, distance and body composition estimates.
 */
public class User {
    /**
     * Defaults are height 170, weight 60, age 30, male and proPbf 0; buildUserInfo gets these if
     * no setter is called.
     */
    private float height = 170.0f;
    private float weight = 60.0f;
    private int age = 30;
    /**
     * GenderEnum maps this to 0 for FEMALE and 1 for MALE.
     */
    private GenderEnum gender = GenderEnum.MALE;
    private float proPbf = 0.0f;

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public GenderEnum getGender() {
        return gender;
    }

    public void setGender(GenderEnum gender) {
        this.gender = gender;
    }

    public float getProPbf() {
        return proPbf;
    }

    public void setProPbf(float proPbf) {
        this.proPbf = proPbf;
    }

    @Override
    public String toString() {
        return "User{height=" + height + ", weight=" + weight + ", age=" + age + ", gender=" + gender + "}";
    }
}
