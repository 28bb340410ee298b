/*
 * Stand-in for a third-party native JSON library (libjson; not served here). The app only loads
 * it. One trivial function so the library is not empty.
 */
int json_stand_in_version(void) {
    return 0;
}
