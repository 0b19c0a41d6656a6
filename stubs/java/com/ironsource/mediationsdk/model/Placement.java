/* Stand-in for the ironSource SDK's Placement (not available from any registry here). */
package com.ironsource.mediationsdk.model;

public class Placement {
    private final String name;

    public Placement(String name) { this.name = name; }
    public String getPlacementName() { return name; }

    @Override
    public String toString() { return "Placement{name=" + name + "}"; }
}
