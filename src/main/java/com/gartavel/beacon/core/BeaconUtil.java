/*
 * Parses a raw BLE advertisement record into a Beacon. fromScanData looks for one of three byte
 * patterns near the start of the record. Two patterns return a Beacon with fixed fields. The third
 * leads to decoding major, minor, TX power and a 16-byte UUID, which bytesToHexString turns into
 * text.
 */
package com.gartavel.beacon.core;

import android.bluetooth.BluetoothDevice;

public class BeaconUtil {
    /**
     * Returns null for a null record, when no pattern is found, or when the record is too short
     * for the full layout. A null device leaves address and name unset.
     */
    public static Beacon fromScanData(BluetoothDevice bluetoothDevice, int rssi, byte[] scanData) {
        if (scanData == null) {
            return null;
        }
        // Only offsets 2 through 5 are tried. At each offset the 0x02 0x15 test runs first, so it
        // wins over the other two patterns.
        int startByte = 2;
        boolean patternFound = false;
        while (startByte <= 5 && startByte + 3 < scanData.length) {
            if ((scanData[startByte + 2] & 0xff) == 0x02 //Identifies an iBeacon
                    && (scanData[startByte + 3] & 0xff) == 0x15) { //Identifies correct data length
                patternFound = true;
                break;
            } else if ((scanData[startByte] & 0xff) == 0x2d &&
                    (scanData[startByte + 1] & 0xff) == 0x24 &&
                    (scanData[startByte + 2] & 0xff) == 0xbf &&
                    (scanData[startByte + 3] & 0xff) == 0x16) {
                // This branch and the next return at once with major and minor 0 and TX power -55,
                // without RSSI, address or name.
                Beacon eddyBeacon = new Beacon();
                eddyBeacon.setMajor(0);
                eddyBeacon.setMinor(0);
                eddyBeacon.setUuid("00000000-0000-0000-0000-000000000000");
                eddyBeacon.setTxPower(-55);

                return eddyBeacon;
            } else if ((scanData[startByte] & 0xff) == 0xad &&
                    (scanData[startByte + 1] & 0xff) == 0x77 &&
                    (scanData[startByte + 2] & 0xff) == 0x00 &&
                    (scanData[startByte + 3] & 0xff) == 0xc6) {
                Beacon eddyBeacon = new Beacon();
                eddyBeacon.setMajor(0);
                eddyBeacon.setMinor(0);
                eddyBeacon.setUuid("00000000-0000-0000-0000-000000000000");
                eddyBeacon.setTxPower(-55);

                return eddyBeacon;
            }
            startByte++;
        }
        if (!patternFound) {
            return null; //This is not an iBeacon
        }
        // The last byte read is startByte + 24, so this keeps every index below in bounds. With
        // the pattern at offset 5, the record needs at least 30 bytes.
        if (startByte + 24 >= scanData.length) {
            return null;
        }
        Beacon iBeacon = new Beacon();
        // Major and minor are big-endian unsigned 16-bit values, so bytes 0x01 0x02 give 258.
        iBeacon.setMajor((scanData[startByte + 20] & 0xff) * 0x100 + (scanData[startByte + 21] & 0xff));
        iBeacon.setMinor((scanData[startByte + 22] & 0xff) * 0x100 + (scanData[startByte + 23] & 0xff));
        // The byte is read as signed, so 0xC5 becomes -59.
        iBeacon.setTxPower(scanData[startByte + 24]);
        iBeacon.setRssi(rssi);

        byte[] proximityUuidBytes = new byte[16];
        System.arraycopy(scanData, startByte + 4, proximityUuidBytes, 0, 16);
        String hexString = bytesToHexString(proximityUuidBytes);
        String uuid = hexString.substring(0,8) + "-" +
                hexString.substring(8,12) + "-" +
                hexString.substring(12,16) + "-" +
                hexString.substring(16,20) + "-" +
                hexString.substring(20,32);
        iBeacon.setUuid(uuid);
        if(bluetoothDevice!=null) {
            iBeacon.setAddress(bluetoothDevice.getAddress());
            iBeacon.setName(bluetoothDevice.getName());
        }
        return iBeacon;
    }

    /**
     * Writes each byte as two lowercase hex digits, adding a leading zero where needed (0x0a gives
     * "0a"). Sixteen bytes therefore always give the 32 characters the UUID split expects.
     */
    private static String bytesToHexString(byte[] bytes) {
        StringBuilder sb= new StringBuilder();
        if(bytes != null && bytes.length >0){
            for(byte b:bytes){
                String hex = Integer.toHexString(0x0ff & b);
                if(hex.length() < 2) {
                    sb.append(0);
                }
                sb.append(hex);
            }
            return sb.toString();
        } else {
            return "";
        }

    }
}
