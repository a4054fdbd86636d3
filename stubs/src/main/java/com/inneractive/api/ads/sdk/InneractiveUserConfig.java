// Stand-in for the Inneractive SDK's user targeting (an ad service): age, gender and zip code.
package com.inneractive.api.ads.sdk;

public class InneractiveUserConfig {
  public enum Gender { MALE, FEMALE }

  private int age;
  private Gender gender;
  private String zipCode;

  public InneractiveUserConfig setAge(int age) { this.age = age; return this; }
  public InneractiveUserConfig setGender(Gender gender) { this.gender = gender; return this; }
  public InneractiveUserConfig setZipCode(String zipCode) { this.zipCode = zipCode; return this; }

  public int getAge() { return age; }
  public Gender getGender() { return gender; }
  public String getZipCode() { return zipCode; }

  @Override public String toString() {
    return "age=" + age + " gender=" + gender + " zip=" + zipCode;
  }
}
