/*
 * Tracks a named arena's player names and whether it is starting or in a game, adding each new
 * instance to a shared static list.
 */
package me.midelix.oitb;

import java.util.ArrayList;

public class Arena {

/**
 * Every constructed Arena is appended here, and this class never removes entries.
 */
public static ArrayList<Arena> arenaObjects = new ArrayList<Arena>();
    
private boolean inGame = false;
private boolean Starting = false;
private String name;
private ArrayList<String> players = new ArrayList<String>();
    
public Arena(String arenaName) {
        name = arenaName;
        arenaObjects.add(this);
    }
    
    public String getName(){
        return name;
    }
    public void setName(String name){
        this.name = name;
    }
    public ArrayList<String> getPlayers(){
        // Returns the internal list itself, so a caller's edits change this arena's players.
        return players;
    }
    
    public boolean isInGame(){
        return inGame;
    }
    public void setInGame(boolean inGame){
        this.inGame = inGame;
    }
    public boolean isStarting(){
        return Starting;
    }
    public void setStarting(boolean Starting){
        this.Starting = Starting;
    }
    /**
     * Waiting is not stored but derived, and it is true only while both the starting and in-game
     * flags are false.
     */
    public boolean isWaiting(){
        if(isStarting() == false && isInGame() == false)
            return true;
        return false;
    }
    
}
