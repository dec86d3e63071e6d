package handler;

/** The application's component handler, registered at start-up. */
public class AppComponentHandler {
}
