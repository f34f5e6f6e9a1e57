/*
 * Holds the fields parsed from one iBeacon and gives it an identity of uuid, major and minor only.
 * Two readings of the same beacon with different rssi, txPower, address or name compare equal.
 * compareTo, equals and hashCode all use that key, and uuid is compared without regard to case.
 */
package com.gartavel.beacon.core;

import androidx.annotation.NonNull;

import java.util.Objects;

/**
 * One iBeacon as BeaconUtil parses it from an advertisement. A beacon is one uuid/major/minor:
 * the scan callbacks keep beacons in a TreeSet, which orders and deduplicates by that key.
 */
public class Beacon implements Comparable<Beacon> {
    private int major;
    private int minor;
    private String uuid;
    private int txPower;
    private int rssi;
    private String address;
    private String name;

    public int getMajor() {
        return major;
    }

    public void setMajor(int major) {
        this.major = major;
    }

    public int getMinor() {
        return minor;
    }

    public void setMinor(int minor) {
        this.minor = minor;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getTxPower() {
        return txPower;
    }

    public void setTxPower(int txPower) {
        this.txPower = txPower;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int compareTo(@NonNull Beacon other) {
        // String.valueOf turns a null uuid into the text null, so null uuids compare without
        // throwing and are equal to each other.
        int byUuid = String.valueOf(uuid).compareToIgnoreCase(String.valueOf(other.uuid));
        if (byUuid != 0) return byUuid;
        // Integer.compare is used instead of subtraction, which could overflow for extreme int
        // values.
        if (major != other.major) return Integer.compare(major, other.major);
        return Integer.compare(minor, other.minor);
    }

    @Override
    public boolean equals(Object o) {
        // Equality follows compareTo, so equals agrees with how a TreeSet sorts and deduplicates.
        return o instanceof Beacon && compareTo((Beacon) o) == 0;
    }

    @Override
    public int hashCode() {
        // The uuid is lower-cased so that uuids differing only in case, which compareTo treats as
        // equal, also hash the same.
        return Objects.hash(uuid == null ? null : uuid.toLowerCase(), major, minor);
    }

    @NonNull
    @Override
    public String toString() {
        return "Beacon{" + uuid + ", major=" + major + ", minor=" + minor + ", rssi=" + rssi + "}";
    }
}
