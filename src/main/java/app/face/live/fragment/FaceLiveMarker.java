package app.face.live.fragment;

/**
 * Marker interface that declares no methods.
 */
public interface FaceLiveMarker {
}
