package shared.onyx.ui;

/** Something the map panels show (a track or waypoint); its toString() is its text. */
public interface Entry {
}
