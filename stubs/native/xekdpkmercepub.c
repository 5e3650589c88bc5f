/*
 * Plain stand-in for the native document renderer library "xekdpkmercepub", which is not available.
 * It is built by the Maven build into target/native/libxekdpkmercepub.so; the JNI functions of the
 * kit wrappers are added here as the kits come into the build.
 */
#include <jni.h>
