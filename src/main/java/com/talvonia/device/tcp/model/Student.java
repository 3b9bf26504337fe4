/*
 * Holds a student's name and user id as public fields, both empty strings by default, and prints
 * them in a readable form through toString.
 */
package com.talvonia.device.tcp.model;

public class Student {
    public String name = "";
    public String userid = "";

    public Student(String name, String userid) {
        this.name = name;
        this.userid = userid;
    }

    public Student() {
    }

    @Override
    public String toString() {
        return "Student{" +
                "name='" + name + '\'' +
                ", userid='" + userid + '\'' +
                '}';
    }
}
