// Stand-in of the management server's screen-casting paths (not the real service): the meeting
// rooms by building, the activation of a room's screen (a known device, by serial number and MAC,
// gets the room and a PIN), and the PIN lookup that the cast SDK stand-in makes with the tenant's
// cast keys. Part of StandInServer, which delegates the paths here (the cast config is its own).
package standin;

import static standin.StandInServer.error;
import static standin.StandInServer.ok;
import static standin.StandInServer.quote;
import static standin.StandInServer.stringField;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

public final class CastPaths {
    public static final class Room {
        public final String id;
        public final String building;
        public final String name;

        public Room(String id, String building, String name) {
            this.id = id;
            this.building = building;
            this.name = name;
        }

        String showName() {
            return building + " " + name;
        }
    }

    /** A room's screen; roomId and pin are null until it is activated. */
    public static final class Device {
        public final String sn;
        public final String mac;
        public volatile String name;
        public volatile String roomId;
        public volatile String pin;
        /** Another source casts to it: a PIN lookup asks the sender to confirm. */
        public volatile boolean inUse;

        public Device(String sn, String mac) {
            this.sn = sn;
            this.mac = mac;
        }
    }

    private final StandInServer server;
    private final SecureRandom random = new SecureRandom();
    /** The rooms in the order the server lists them (not sorted). */
    public final List<Room> rooms = new CopyOnWriteArrayList<>(new Room[]{
            new Room("r1", "Building B", "Room 201"), new Room("r2", "Building A", "Room 301"),
            new Room("r3", "Building A", "Room 102"), new Room("r4", "Building B", "Room 105")});
    /** The screens the server knows: serial number -> screen. */
    public final Map<String, Device> devices = Collections.synchronizedMap(new LinkedHashMap<>());

    CastPaths(StandInServer server) {
        this.server = server;
        for (int i = 1; i <= 3; i++) {
            Device device = new Device(String.format(Locale.ROOT, "SN-%04d", i), String.format(Locale.ROOT, "02:00:00:00:00:%02X", i));
            devices.put(device.sn, device);
        }
    }

    MockResponse answer(String path, RecordedRequest request, String body) {
        switch (path) {
            case "/api/v1/cast/rooms":
                return ok(roomsJson());
            case "/api/v1/cast/device/activate": {
                Device device = activate(stringField(body, "sn"), stringField(body, "mac"), stringField(body, "name"), stringField(body, "room_id"));
                return device == null ? error(10404, "unknown device or room") : ok("{\"result\":\"ok\"}");
            }
            default: {
                if (!server.castAccessId.equals(request.getHeader("access-id")) || !server.castAccessKey.equals(request.getHeader("access-key"))) {
                    return error(40101, "wrong cast keys");
                }
                Device device = byPin(request.getRequestUrl().queryParameter("pin"));
                Room room = device == null ? null : room(device.roomId);
                if (room == null) {
                    return error(10404, "unknown PIN");
                }
                return ok("{\"id\":" + quote(device.sn) + ",\"name\":" + quote(room.showName()) + ",\"in_use\":" + device.inUse + "}");
            }
        }
    }

    /**
     * Ties a known screen (serial number and MAC, case ignored) to a room and gives it a new PIN;
     * null when the screen or the room is unknown.
     */
    public synchronized Device activate(String sn, String mac, String name, String roomId) {
        Device device = sn == null ? null : devices.get(sn);
        if (device == null || !device.mac.equalsIgnoreCase(String.valueOf(mac)) || room(roomId) == null) {
            return null;
        }
        String pin;
        do {
            pin = String.format(Locale.ROOT, "%06d", random.nextInt(1_000_000));
        } while (byPin(pin) != null);
        device.name = name;
        device.roomId = roomId;
        device.pin = pin;
        return device;
    }

    private Device byPin(String pin) {
        synchronized (devices) {
            for (Device device : devices.values()) {
                if (device.pin != null && device.pin.equals(pin)) {
                    return device;
                }
            }
        }
        return null;
    }

    private Room room(String id) {
        for (Room room : rooms) {
            if (room.id.equals(id)) {
                return room;
            }
        }
        return null;
    }

    /** Buildings in the order their first room comes; each room with the number of screens in it. */
    private String roomsJson() {
        Map<String, List<String>> buildings = new LinkedHashMap<>();
        for (Room room : rooms) {
            int screens = 0;
            synchronized (devices) {
                for (Device device : devices.values()) {
                    screens += room.id.equals(device.roomId) ? 1 : 0;
                }
            }
            buildings.computeIfAbsent(room.building, b -> new ArrayList<>()).add("{\"id\":" + quote(room.id)
                    + ",\"roomStr\":" + quote(room.name) + ",\"fullNameStr\":" + quote(room.building + "/" + room.name)
                    + ",\"fullNameStrForShow\":" + quote(room.showName()) + ",\"deviceQuantity\":" + screens + "}");
        }
        List<String> items = new ArrayList<>();
        for (Map.Entry<String, List<String>> building : buildings.entrySet()) {
            items.add("{\"buildingStr\":" + quote(building.getKey()) + ",\"children\":[" + String.join(",", building.getValue()) + "]}");
        }
        return "[" + String.join(",", items) + "]";
    }

}
