/*
 * Plain holder for one ranged beacon, compared by UUID, major and minor, so repeat sightings of a
 * beacon count as equal.
 */
package com.dralaza.ourschoolbus.beacons;

public class BeaconWrapper {
    public String UUID;
    public int major;
    public int minor;
    public double distance;

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof BeaconWrapper))
            return false;

        BeaconWrapper that = (BeaconWrapper) o;

        // Distance is left out, so the same beacon seen at two distances is still equal.
        return major == that.major &&
                minor == that.minor &&
                (UUID != null ? UUID.equals(that.UUID) : that.UUID == null);

    }

    @Override
    public int hashCode() {
        int result = UUID != null ? UUID.hashCode() : 0;
        result = 31 * result + major;
        result = 31 * result + minor;
        return result;
    }
}
