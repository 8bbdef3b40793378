package vn.ixsalin.crosslocator.functions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.Test;

import vn.ixsalin.crosslocator.constructors.WaypointDetail;

class LookAtHudSystemTest {

    private static WaypointDetail at(String name, double x, double z) {
        return WaypointDetail.builder().id(name).name(name).x(x).y(64).z(z).build();
    }

    @Test
    void picksTheWaypointFacedByMinecraftYaw() {
        List<WaypointDetail> all = List.of(at("south", 0, 100), at("west", -100, 0), at("east", 100, 0), at("north", 0, -100));
        assertEquals("south", LookAtHudSystem.findFocusedWaypoint(0, 0, 64, 0, all, 7.5).waypoint().getName());
        assertEquals("west", LookAtHudSystem.findFocusedWaypoint(90, 0, 64, 0, all, 7.5).waypoint().getName());
        assertEquals("east", LookAtHudSystem.findFocusedWaypoint(-90, 0, 64, 0, all, 7.5).waypoint().getName());
        assertEquals("north", LookAtHudSystem.findFocusedWaypoint(180, 0, 64, 0, all, 7.5).waypoint().getName());
        assertNull(LookAtHudSystem.findFocusedWaypoint(45, 0, 64, 0, all, 7.5));
    }
}
