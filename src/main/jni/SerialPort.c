/* Native part of android_serialport_api.SerialPort: opens a device raw at a baud rate (termios). */
#include <fcntl.h>
#include <jni.h>
#include <termios.h>
#include <unistd.h>

#define R(n) case n: return B##n;

static speed_t speed(jint rate) {
	switch (rate) {
	R(50) R(75) R(110) R(134) R(150) R(200) R(300) R(600) R(1200) R(1800) R(2400) R(4800)
	R(9600) R(19200) R(38400) R(57600) R(115200) R(230400) R(460800) R(500000) R(576000)
	R(921600) R(1000000) R(1152000) R(1500000) R(2000000) R(2500000) R(3000000) R(3500000)
	R(4000000)
	default: return (speed_t) -1;
	}
}

JNIEXPORT jobject JNICALL Java_android_1serialport_1api_SerialPort_open(JNIEnv *env, jclass cls,
		jstring path, jint rate, jint flags) {
	speed_t s = speed(rate);
	if (s == (speed_t) -1) {
		(*env)->ThrowNew(env, (*env)->FindClass(env, "java/security/InvalidParameterException"),
				"No termios constant for this baud rate");
		return NULL;
	}
	const char *name = (*env)->GetStringUTFChars(env, path, NULL);
	int fd = open(name, O_RDWR | O_NOCTTY | flags);
	(*env)->ReleaseStringUTFChars(env, path, name);
	if (fd < 0) {
		return NULL;
	}
	struct termios t;
	if (tcgetattr(fd, &t) != 0 || (cfmakeraw(&t), cfsetspeed(&t, s)) != 0
			|| tcsetattr(fd, TCSANOW, &t) != 0) {
		close(fd);
		return NULL;
	}
	jclass c = (*env)->FindClass(env, "java/io/FileDescriptor");
	jobject d = (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "()V"));
	(*env)->SetIntField(env, d, (*env)->GetFieldID(env, c, "fd", "I"), fd);
	return d;
}
