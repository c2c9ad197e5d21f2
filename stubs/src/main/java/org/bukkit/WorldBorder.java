// Stand-in for Paper's WorldBorder: a per-player border's centre and size.
package org.bukkit;

public class WorldBorder {
    private double centerX;
    private double centerZ;
    private double size = 59_999_968.0;

    public void setCenter(double x, double z) {
        centerX = x;
        centerZ = z;
    }

    public void setSize(double size) {
        this.size = size;
    }

    // The stand-in neither warns nor damages at the border.
    public void setWarningDistance(int distance) {
    }

    public void setDamageAmount(double damage) {
    }

    @Override
    public String toString() {
        return "centre %.2f %.2f size %.2f".formatted(centerX, centerZ, size);
    }
}
