/*
 * Stand-in for the FMOD audio engine's shared library (libfmod; not served here: a third-party
 * native audio engine). The app only loads it; the voice changer in native-lib does its own work
 * without it. One trivial function so the library is not empty.
 */
int fmod_stand_in_version(void) {
    return 0;
}
