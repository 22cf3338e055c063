/*
 * Carries one card's text fields and skill list as strings, filled by setters and read by the
 * screens. Being Serializable lets it travel inside a fragment's argument Bundle, as
 * ComboPageFragment.putCard stores it.
 */
package ua.lannotix.admin.throwdown.Active.Model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A normal or combo card read from the card XML resources, built field by field by the parsers.
 */
public class NormalCard implements Serializable {
    private String id;
    private String name;
    private String picture;
    private String descr;
    private String rarity;
    private String trait;
    /**
     * Attack and health stay as strings, as read, not numbers.
     */
    private String attack;
    private String health;
    /**
     * getSkills hands out this list itself, so a caller that changes it changes the card; it is
     * null until setSkills runs.
     */
    private ArrayList<String> skills;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getDescr() {
        return descr;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }

    public String getRarity() {
        return rarity;
    }

    public void setRarity(String rarity) {
        this.rarity = rarity;
    }

    public String getTrait() {
        return trait;
    }

    public void setTrait(String trait) {
        this.trait = trait;
    }

    public String getAttack() {
        return attack;
    }

    public void setAttack(String attack) {
        this.attack = attack;
    }

    public void setHealth(String health) {
        this.health = health;
    }

    public ArrayList<String> getSkills() {
        return skills;
    }

    public void setSkills(ArrayList<String> skills) {
        this.skills = skills;
    }
}
