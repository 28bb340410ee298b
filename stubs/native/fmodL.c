/*
 * Stand-in for the FMOD audio engine's logging build (libfmodL; not served here: a third-party
 * native audio engine). The app only loads it. One trivial function so the library is not empty.
 */
int fmodL_stand_in_version(void) {
    return 0;
}
