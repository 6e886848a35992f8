/*
 * Stand-in for the Flutter engine (not served): the reply of a method call, by its shrunk name.
 * a() answers "not implemented", b(details, code, message) an error and c(value) a success.
 */
package io.flutter.plugin.common;

public interface a {
    void a();

    void b(Object details, String code, String message);

    void c(Object value);
}
