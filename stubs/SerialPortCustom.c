/* Stand-in for SerialPortCustom, the robot program's native library, which can't be had here:
 * it prints each chunk handed to it to standard error, with the port's id. */
#include <jni.h>
#include <stdio.h>

JNIEXPORT void JNICALL Java_com_example_serialport_serialport_1api_SerialPortProcess(JNIEnv *env,
		jclass cls, jbyteArray buf, jint length, jint id) {
	jbyte *b = (*env)->GetByteArrayElements(env, buf, NULL);
	fprintf(stderr, "SerialPortProcess[%d]", id);
	for (jint i = 0; i < length; i++) {
		fprintf(stderr, " %02X", (unsigned char) b[i]);
	}
	fprintf(stderr, "\n");
	fflush(stderr);
	(*env)->ReleaseByteArrayElements(env, buf, b, JNI_ABORT);
}
