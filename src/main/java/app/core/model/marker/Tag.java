/*
 * Has no members; a class implementing it gains only this type.
 */
package app.core.model.marker;

public interface Tag {
}
