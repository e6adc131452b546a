/*
 * Stand-in for the native QuickAddress library: it is not the real address-cleaning engine and
 * holds no postal data. It answers the native methods of com.peltetia.batch.QuickAddress from a
 * qaworld.ini in the plain format of stubs/qaworld.ini, and cleans an address with the simple
 * rules that README.md describes. The build compiles it into target/libQuickAddress.so.
 */
#include <jni.h>
#include <ctype.h>
#include <regex.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <time.h>

/* Codes of com.peltetia.batch.QasException */
#define qaerrlvl_error 0
#define qaerr_NOTRUNNING -8606
#define qaerr_NOHANDLES -8610
#define qaerr_BADHANDLE -8611
#define qaerr_OUTOFRANGE -8613
#define qaerr_COUNTRYRANGE -8615
#define qaerr_LAYOUTRANGE -8617
#define qaerr_INVALIDCOUNTRY -8618
#define qaerr_BADPARAMETER -8620
#define qaerr_INVALIDLAYOUT -8625
#define qaerr_FILEOPEN -1010
#define qaerr_BADINIFILE -1031

/* Values of com.peltetia.batch.MatchInfo and UnusedInput */
#define postcodeaction_OK 1
#define postcodeaction_CORRECTED 3
#define addressaction_REFORMATTED 1
#define unusedcompleteness_COMPLETE 1
#define unusedcompleteness_PARTIAL 2
#define unusedtype_ADDRESS 1
#define unusedtype_NAME 2
#define unusedstreet_NONE 0
#define unusedstreet_PRESTREET 1
#define unusedstreet_POSTSTREET 2

/* Bits of the generic info word that the return code spells */
#define info_COUNTRY 0x1
#define info_POSTCODE 0x2
#define info_POSTCODECORRECTED 0x4
#define info_REFORMATTED 0x8
#define info_UNUSED 0x10

#define MAXSETS 16
#define MAXLAYOUTS 16
#define MAXLINES 16
#define MAXWORK 16
#define MAXSEARCH 64
#define INFOLINES 4

#define COPY(field, text) snprintf(field, sizeof field, "%s", text)

typedef struct
{
	char iso[8];
	char country[64];
	char version[32];
	char copyright[128];
	char dataExpiry[16];
	char licenceExpiry[16];
} DataSet;

typedef struct
{
	char label[64];
	long flags;
} Line;

typedef struct
{
	char name[64];
	char dataSet[8];
	char postcode[128];
	Line lines[MAXLINES];
	int lineCount;
} Layout;

typedef struct
{
	DataSet sets[MAXSETS];
	int setCount;
	Layout layouts[MAXLAYOUTS];
	int layoutCount;
} Ini;

typedef struct
{
	int used;
	Ini ini;
	Layout *layout;
	DataSet *set;
	regex_t postcode;
} Work;

typedef struct
{
	char *text;
	int index;
	long completeness;
	long type;
	long position;
	int careOf;
	int premiseSuffix;
} Unused;

typedef struct
{
	int used;
	char *buffer;
	char *postcode;
	char iso[8];
	char country[64];
	char *lines[MAXLINES];
	int lineCount;
	Unused *unused;
	int unusedCount;
	int confidence;
	int postcodeAction;
	int addressAction;
	long genericInfo;
	char returnCode[32];
} Search;

static int isRunning = 0;
static long startupFlags = 0;
static Work works[MAXWORK];
static Search searches[MAXSEARCH];

/* Throws a QasException at error level; the caller returns at once. */
static void fail(JNIEnv *env, const char *message, int code)
{
	jclass cls = (*env)->FindClass(env, "com/peltetia/batch/QasException");
	jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "(Ljava/lang/String;II)V");
	jobject exc = (*env)->NewObject(env, cls, init, (*env)->NewStringUTF(env, message), code, qaerrlvl_error);
	(*env)->Throw(env, (jthrowable) exc);
}

static int running(JNIEnv *env)
{
	if (!isRunning)
		fail(env, "The library is not running", qaerr_NOTRUNNING);
	return isRunning;
}

/* Returns the characters of a string argument, or throws and returns NULL when it is null. */
static const char *chars(JNIEnv *env, jstring s)
{
	if (s == NULL)
	{
		fail(env, "A string argument is null", qaerr_BADPARAMETER);
		return NULL;
	}
	return (*env)->GetStringUTFChars(env, s, NULL);
}

static Work *findWork(JNIEnv *env, jint iWorkHandle)
{
	if (!running(env))
		return NULL;
	if (iWorkHandle < 0 || iWorkHandle >= MAXWORK || !works[iWorkHandle].used)
	{
		fail(env, "Unknown work handle", qaerr_BADHANDLE);
		return NULL;
	}
	return &works[iWorkHandle];
}

static Search *findSearch(JNIEnv *env, jint iSearchHandle)
{
	if (!running(env))
		return NULL;
	if (iSearchHandle < 0 || iSearchHandle >= MAXSEARCH || !searches[iSearchHandle].used)
	{
		fail(env, "Unknown search handle", qaerr_BADHANDLE);
		return NULL;
	}
	return &searches[iSearchHandle];
}

static int inRange(JNIEnv *env, jint index, int count, int code)
{
	if (index >= 0 && index < count)
		return 1;
	fail(env, "Index out of range", code);
	return 0;
}

/* Reads the ini file into ini, or throws and returns 0. */
static int readIni(JNIEnv *env, jstring sIniFile, Ini *ini)
{
	const char *path = chars(env, sIniFile);
	if (path == NULL)
		return 0;
	FILE *file = fopen(path, "r");
	(*env)->ReleaseStringUTFChars(env, sIniFile, path);
	if (file == NULL)
	{
		fail(env, "The ini file could not be opened", qaerr_FILEOPEN);
		return 0;
	}
	memset(ini, 0, sizeof *ini);
	DataSet *set = NULL;
	Layout *layout = NULL;
	char line[512], name[64];
	while (fgets(line, sizeof line, file) != NULL)
	{
		line[strcspn(line, "\r\n")] = '\0';
		char *value = strchr(line, '=');
		if (sscanf(line, "[DataSet %63[^]]]", name) == 1 && ini->setCount < MAXSETS)
		{
			set = &ini->sets[ini->setCount++];
			layout = NULL;
			COPY(set->iso, name);
		}
		else if (sscanf(line, "[Layout %63[^]]]", name) == 1 && ini->layoutCount < MAXLAYOUTS)
		{
			layout = &ini->layouts[ini->layoutCount++];
			set = NULL;
			COPY(layout->name, name);
		}
		else if (value != NULL && line[0] != ';')
		{
			*value++ = '\0';
			if (set != NULL && strcmp(line, "Country") == 0)
				COPY(set->country, value);
			else if (set != NULL && strcmp(line, "Version") == 0)
				COPY(set->version, value);
			else if (set != NULL && strcmp(line, "Copyright") == 0)
				COPY(set->copyright, value);
			else if (set != NULL && strcmp(line, "DataExpiry") == 0)
				COPY(set->dataExpiry, value);
			else if (set != NULL && strcmp(line, "LicenceExpiry") == 0)
				COPY(set->licenceExpiry, value);
			else if (layout != NULL && strcmp(line, "DataSet") == 0)
				COPY(layout->dataSet, value);
			else if (layout != NULL && strcmp(line, "Postcode") == 0)
				COPY(layout->postcode, value);
			else if (layout != NULL && strcmp(line, "Line") == 0 && layout->lineCount < MAXLINES)
			{
				char *comma = strrchr(value, ',');
				Line *out = &layout->lines[layout->lineCount++];
				out->flags = comma == NULL ? 0 : atol(comma + 1);
				if (comma != NULL)
					*comma = '\0';
				COPY(out->label, value);
			}
		}
	}
	fclose(file);
	return 1;
}

static DataSet *findSet(Ini *ini, const char *iso)
{
	for (int i = 0; i < ini->setCount; i++)
		if (strcasecmp(ini->sets[i].iso, iso) == 0)
			return &ini->sets[i];
	return NULL;
}

static jobject newResult(JNIEnv *env, const char *className)
{
	jclass cls = (*env)->FindClass(env, className);
	return (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
}

static jfieldID field(JNIEnv *env, jobject obj, const char *name, const char *signature)
{
	return (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), name, signature);
}

static void setString(JNIEnv *env, jobject obj, const char *name, const char *value)
{
	(*env)->SetObjectField(env, obj, field(env, obj, name, "Ljava/lang/String;"), (*env)->NewStringUTF(env, value));
}

static void setInt(JNIEnv *env, jobject obj, const char *name, jint value)
{
	(*env)->SetIntField(env, obj, field(env, obj, name, "I"), value);
}

static void setLong(JNIEnv *env, jobject obj, const char *name, jlong value)
{
	(*env)->SetLongField(env, obj, field(env, obj, name, "J"), value);
}

static jobjectArray newArray(JNIEnv *env, int count, const char *className)
{
	return (*env)->NewObjectArray(env, count, (*env)->FindClass(env, className), NULL);
}

static jobjectArray strings(JNIEnv *env, char **values, int count)
{
	jobjectArray array = newArray(env, count, "java/lang/String");
	for (int i = 0; i < count; i++)
		(*env)->SetObjectArrayElement(env, array, i, (*env)->NewStringUTF(env, values[i]));
	return array;
}

static jobject newCountry(JNIEnv *env, DataSet *set)
{
	jobject country = newResult(env, "com/peltetia/batch/Country");
	setString(env, country, "isoCode", set->iso);
	setString(env, country, "countryDescription", set->country);
	return country;
}

static jobject newUnusedInput(JNIEnv *env, Unused *unused)
{
	jobject result = newResult(env, "com/peltetia/batch/UnusedInput");
	setString(env, result, "unusedLine", unused->text);
	setLong(env, result, "lineCompleteness", unused->completeness);
	setLong(env, result, "lineType", unused->type);
	setLong(env, result, "linePosition", unused->position);
	(*env)->SetBooleanField(env, result, field(env, result, "careOf", "Z"), unused->careOf);
	(*env)->SetBooleanField(env, result, field(env, result, "premiseSuffix", "Z"), unused->premiseSuffix);
	return result;
}

/* Days from today to a YYYY-MM-DD date, negative once past. */
static int daysLeft(const char *date)
{
	time_t now = time(NULL);
	struct tm today = *localtime(&now), day = { 0 };
	today.tm_hour = today.tm_min = today.tm_sec = 0;
	sscanf(date, "%d-%d-%d", &day.tm_year, &day.tm_mon, &day.tm_mday);
	day.tm_year -= 1900;
	day.tm_mon -= 1;
	return (int) ((timegm(&day) - timegm(&today)) / 86400);
}

/* Finds the installed data set of an ISO code, or throws and returns NULL. */
static DataSet *findCountry(JNIEnv *env, jint iWorkHandle, jstring sIsoCode)
{
	Work *work = findWork(env, iWorkHandle);
	const char *iso = work == NULL ? NULL : chars(env, sIsoCode);
	if (iso == NULL)
		return NULL;
	DataSet *set = findSet(&work->ini, iso);
	(*env)->ReleaseStringUTFChars(env, sIsoCode, iso);
	if (set == NULL)
		fail(env, "The data set is not installed", qaerr_INVALIDCOUNTRY);
	return set;
}

/* Writes the licence information lines of a data set, or throws and returns 0. */
static int licenceInfo(JNIEnv *env, jint iWorkHandle, jstring sIsoCode, char lines[INFOLINES][160])
{
	DataSet *set = findCountry(env, iWorkHandle, sIsoCode);
	if (set == NULL)
		return 0;
	snprintf(lines[0], 160, "Data set %s (%s), version %s", set->iso, set->country, set->version);
	snprintf(lines[1], 160, "%s", set->copyright);
	snprintf(lines[2], 160, "Licence expires on %s", set->licenceExpiry);
	snprintf(lines[3], 160, "Licence days left: %d", daysLeft(set->licenceExpiry));
	return 1;
}

/* Folds runs of white space to one space and trims both ends, in place. */
static void fold(char *s)
{
	char *out = s;
	for (char *in = s; *in != '\0'; in++)
	{
		if (!isspace((unsigned char) *in))
			*out++ = *in;
		else if (out > s && out[-1] != ' ')
			*out++ = ' ';
	}
	if (out > s && out[-1] == ' ')
		out--;
	*out = '\0';
}

/* Tells whether the lines, joined by ", ", spell text exactly. */
static int spells(char **lines, int count, const char *text)
{
	for (int i = 0; i < count; i++)
	{
		size_t length = strlen(lines[i]);
		if (i > 0 && strncmp(text, ", ", 2) != 0)
			return 0;
		text += i > 0 ? 2 : 0;
		if (strncmp(text, lines[i], length) != 0)
			return 0;
		text += length;
	}
	return *text == '\0';
}

static void endSearch(Search *search)
{
	free(search->buffer);
	free(search->postcode);
	free(search->unused);
	search->used = 0;
}

/* Splits the text into parts, takes out the country and the postcode, and fills the layout. */
static void cleanText(Work *work, Search *search, const char *text)
{
	int count = 1;
	search->buffer = strdup(text);
	for (const char *c = text; *c != '\0'; c++)
		count += *c == ',';
	char **parts = malloc(count * sizeof *parts);
	int *partial = calloc(count, sizeof *partial);
	search->unused = calloc(count, sizeof *search->unused);
	parts[0] = search->buffer;
	for (int i = 1; i < count; i++)
	{
		parts[i] = strchr(parts[i - 1], ',') + 1;
		parts[i][-1] = '\0';
	}
	int last = -1;
	for (int i = 0; i < count; i++)
	{
		fold(parts[i]);
		if (parts[i][0] != '\0')
			last = i;
	}

	int countryFound = 0;
	if (last >= 0)
	{
		char *word = strrchr(parts[last], ' ');
		word = word == NULL ? parts[last] : word + 1;
		if (strcasecmp(word, work->set->country) == 0 || strcasecmp(word, work->set->iso) == 0)
		{
			countryFound = partial[last] = 1;
			*(word == parts[last] ? word : word - 1) = '\0';
		}
	}

	regmatch_t match;
	for (int i = 0; i < count && search->postcode == NULL; i++)
	{
		char *part = parts[i];
		if (regexec(&work->postcode, part, 1, &match, 0) != 0 || match.rm_eo == match.rm_so)
			continue;
		search->postcode = strndup(part + match.rm_so, match.rm_eo - match.rm_so);
		int ownWord = (match.rm_so == 0 || part[match.rm_so - 1] == ' ') && (part[match.rm_eo] == '\0' || part[match.rm_eo] == ' ');
		search->postcodeAction = ownWord ? postcodeaction_OK : postcodeaction_CORRECTED;
		memmove(part + match.rm_so, part + match.rm_eo, strlen(part + match.rm_eo) + 1);
		fold(part);
		partial[i] = 1;
	}
	int postcodeFound = search->postcode != NULL;
	if (!postcodeFound)
		search->postcode = strdup("");

	/* Parts fill the lines that the postcode and the country leave; a c/o part is name data. */
	int found = countryFound + postcodeFound;
	int addressLines = work->layout->lineCount - found;
	int first = -1;
	for (int i = 0; i < count; i++)
	{
		if (parts[i][0] == '\0')
			continue;
		int careOf = strncasecmp(parts[i], "c/o", 3) == 0;
		if (found > 0 && !careOf && search->lineCount < addressLines)
		{
			search->lines[search->lineCount++] = parts[i];
			first = first < 0 ? i : first;
			continue;
		}
		Unused *unused = &search->unused[search->unusedCount++];
		unused->text = parts[i];
		unused->index = i;
		unused->completeness = partial[i] ? unusedcompleteness_PARTIAL : unusedcompleteness_COMPLETE;
		unused->type = careOf ? unusedtype_NAME : unusedtype_ADDRESS;
		unused->careOf = careOf;
		unused->premiseSuffix = strlen(parts[i]) == 1 && isalpha((unsigned char) parts[i][0]);
	}
	for (int i = 0; i < search->unusedCount; i++)
		search->unused[i].position = first < 0 ? unusedstreet_NONE : search->unused[i].index < first ? unusedstreet_PRESTREET : unusedstreet_POSTSTREET;
	if (postcodeFound && search->lineCount < work->layout->lineCount)
		search->lines[search->lineCount++] = search->postcode;
	if (countryFound && search->lineCount < work->layout->lineCount)
		search->lines[search->lineCount++] = search->country;
	free(parts);
	free(partial);

	search->confidence = (countryFound ? 4 : 0) + (postcodeFound ? 5 : 0);
	if (search->lineCount > 0 && !spells(search->lines, search->lineCount, text))
		search->addressAction = addressaction_REFORMATTED;
	search->genericInfo = (countryFound ? info_COUNTRY : 0) | (postcodeFound ? info_POSTCODE : 0)
		| (search->postcodeAction == postcodeaction_CORRECTED ? info_POSTCODECORRECTED : 0)
		| (search->addressAction == addressaction_REFORMATTED ? info_REFORMATTED : 0)
		| (search->unusedCount > 0 ? info_UNUSED : 0);
	snprintf(search->returnCode, sizeof search->returnCode, "%c%d%d%d%08lX%08X%08X", 'K' + search->confidence,
		search->confidence, search->postcodeAction, search->addressAction, search->genericInfo, search->lineCount, search->unusedCount);
}

JNIEXPORT void JNICALL Java_com_peltetia_batch_QuickAddress_startupNative(JNIEnv *env, jobject self, jlong lFlags)
{
	isRunning = 1;
	startupFlags = lFlags;
}

JNIEXPORT void JNICALL Java_com_peltetia_batch_QuickAddress_shutdownNative(JNIEnv *env, jobject self)
{
	if (!running(env))
		return;
	for (int i = 0; i < MAXWORK; i++)
		if (works[i].used)
		{
			regfree(&works[i].postcode);
			works[i].used = 0;
		}
	for (int i = 0; i < MAXSEARCH; i++)
		if (searches[i].used)
			endSearch(&searches[i]);
	isRunning = 0;
}

JNIEXPORT jint JNICALL Java_com_peltetia_batch_QuickAddress_openNative(JNIEnv *env, jobject self, jstring sIniFile, jstring sLayout, jlong lWorkFlags)
{
	if (!running(env))
		return -1;
	int iWorkHandle = 0;
	while (iWorkHandle < MAXWORK && works[iWorkHandle].used)
		iWorkHandle++;
	if (iWorkHandle == MAXWORK)
	{
		fail(env, "No work handle is free", qaerr_NOHANDLES);
		return -1;
	}
	Work *work = &works[iWorkHandle];
	if (!readIni(env, sIniFile, &work->ini))
		return -1;
	const char *layout = sLayout == NULL ? NULL : (*env)->GetStringUTFChars(env, sLayout, NULL);
	work->layout = NULL;
	for (int i = 0; layout != NULL && i < work->ini.layoutCount; i++)
		if (strcmp(work->ini.layouts[i].name, layout) == 0)
			work->layout = &work->ini.layouts[i];
	if (layout != NULL)
		(*env)->ReleaseStringUTFChars(env, sLayout, layout);
	if (work->layout == NULL)
	{
		fail(env, "The layout is not in the ini file", qaerr_INVALIDLAYOUT);
		return -1;
	}
	work->set = findSet(&work->ini, work->layout->dataSet);
	if (work->set == NULL || regcomp(&work->postcode, work->layout->postcode, REG_EXTENDED) != 0)
	{
		fail(env, "The layout's data set or postcode pattern is not valid", qaerr_BADINIFILE);
		return -1;
	}
	work->used = 1;
	return iWorkHandle;
}

JNIEXPORT void JNICALL Java_com_peltetia_batch_QuickAddress_closeNative(JNIEnv *env, jobject self, jint iWorkHandle)
{
	Work *work = findWork(env, iWorkHandle);
	if (work == NULL)
		return;
	regfree(&work->postcode);
	work->used = 0;
}

JNIEXPORT jobject JNICALL Java_com_peltetia_batch_QuickAddress_cleanNative(JNIEnv *env, jobject self, jint iWorkHandle, jstring sSearch)
{
	Work *work = findWork(env, iWorkHandle);
	if (work == NULL)
		return NULL;
	int iSearchHandle = 0;
	while (iSearchHandle < MAXSEARCH && searches[iSearchHandle].used)
		iSearchHandle++;
	if (iSearchHandle == MAXSEARCH)
	{
		fail(env, "No search handle is free", qaerr_NOHANDLES);
		return NULL;
	}
	const char *text = chars(env, sSearch);
	if (text == NULL)
		return NULL;
	Search *search = &searches[iSearchHandle];
	memset(search, 0, sizeof *search);
	search->used = 1;
	COPY(search->iso, work->set->iso);
	COPY(search->country, work->set->country);
	cleanText(work, search, text);

	jobject result = newResult(env, "com/peltetia/batch/CleanResult");
	setInt(env, result, "searchHandle", iSearchHandle);
	setString(env, result, "searchString", text);
	setString(env, result, "postcode", search->postcode);
	setString(env, result, "isoCode", search->iso);
	setString(env, result, "returnCode", search->returnCode);
	(*env)->ReleaseStringUTFChars(env, sSearch, text);
	return result;
}

JNIEXPORT void JNICALL Java_com_peltetia_batch_QuickAddress_endSearchNative(JNIEnv *env, jobject self, jint iSearchHandle)
{
	Search *search = findSearch(env, iSearchHandle);
	if (search != NULL)
		endSearch(search);
}

JNIEXPORT jint JNICALL Java_com_peltetia_batch_QuickAddress_formattedLineCountNative(JNIEnv *env, jobject self, jint iSearchHandle)
{
	Search *search = findSearch(env, iSearchHandle);
	return search == NULL ? 0 : search->lineCount;
}

JNIEXPORT jstring JNICALL Java_com_peltetia_batch_QuickAddress_getFormattedLineNative(JNIEnv *env, jobject self, jint iSearchHandle, jint iFormatIndex)
{
	Search *search = findSearch(env, iSearchHandle);
	if (search == NULL || !inRange(env, iFormatIndex, search->lineCount, qaerr_OUTOFRANGE))
		return NULL;
	return (*env)->NewStringUTF(env, search->lines[iFormatIndex]);
}

JNIEXPORT jint JNICALL Java_com_peltetia_batch_QuickAddress_layoutCountNative(JNIEnv *env, jobject self, jstring sIniFile)
{
	Ini ini;
	return running(env) && readIni(env, sIniFile, &ini) ? ini.layoutCount : 0;
}

JNIEXPORT jstring JNICALL Java_com_peltetia_batch_QuickAddress_getLayoutNative(JNIEnv *env, jobject self, jstring sIniFile, jint iLayoutIndex)
{
	Ini ini;
	if (!running(env) || !readIni(env, sIniFile, &ini) || !inRange(env, iLayoutIndex, ini.layoutCount, qaerr_LAYOUTRANGE))
		return NULL;
	return (*env)->NewStringUTF(env, ini.layouts[iLayoutIndex].name);
}

JNIEXPORT jobjectArray JNICALL Java_com_peltetia_batch_QuickAddress_getLayoutsNative(JNIEnv *env, jobject self, jstring sIniFile)
{
	Ini ini;
	char *names[MAXLAYOUTS];
	if (!running(env) || !readIni(env, sIniFile, &ini))
		return NULL;
	for (int i = 0; i < ini.layoutCount; i++)
		names[i] = ini.layouts[i].name;
	return strings(env, names, ini.layoutCount);
}

JNIEXPORT jint JNICALL Java_com_peltetia_batch_QuickAddress_countryCountNative(JNIEnv *env, jobject self, jint iWorkHandle)
{
	Work *work = findWork(env, iWorkHandle);
	return work == NULL ? 0 : work->ini.setCount;
}

JNIEXPORT jobject JNICALL Java_com_peltetia_batch_QuickAddress_getCountryNative(JNIEnv *env, jobject self, jint iWorkHandle, jint iCountryIndex)
{
	Work *work = findWork(env, iWorkHandle);
	if (work == NULL || !inRange(env, iCountryIndex, work->ini.setCount, qaerr_COUNTRYRANGE))
		return NULL;
	return newCountry(env, &work->ini.sets[iCountryIndex]);
}

JNIEXPORT jobjectArray JNICALL Java_com_peltetia_batch_QuickAddress_getCountriesNative(JNIEnv *env, jobject self, jint iWorkHandle)
{
	Work *work = findWork(env, iWorkHandle);
	if (work == NULL)
		return NULL;
	jobjectArray countries = newArray(env, work->ini.setCount, "com/peltetia/batch/Country");
	for (int i = 0; i < work->ini.setCount; i++)
		(*env)->SetObjectArrayElement(env, countries, i, newCountry(env, &work->ini.sets[i]));
	return countries;
}

JNIEXPORT jobject JNICALL Java_com_peltetia_batch_QuickAddress_dataSetInfoNative(JNIEnv *env, jobject self, jint iWorkHandle, jstring sIsoCode)
{
	DataSet *set = findCountry(env, iWorkHandle, sIsoCode);
	if (set == NULL)
		return NULL;
	int dataDaysLeft = daysLeft(set->dataExpiry), licenceDaysLeft = daysLeft(set->licenceExpiry);
	jobject info = newResult(env, "com/peltetia/batch/DataSetInfo");
	setString(env, info, "isoCode", set->iso);
	setString(env, info, "version", set->version);
	setString(env, info, "copyright", set->copyright);
	setInt(env, info, "daysLeft", dataDaysLeft < licenceDaysLeft ? dataDaysLeft : licenceDaysLeft);
	setInt(env, info, "dataDaysLeft", dataDaysLeft);
	setInt(env, info, "licenceDaysLeft", licenceDaysLeft);
	return info;
}

JNIEXPORT jint JNICALL Java_com_peltetia_batch_QuickAddress_licenceInfoCountNative(JNIEnv *env, jobject self, jint iWorkHandle, jstring sIsoCode)
{
	char lines[INFOLINES][160];
	return licenceInfo(env, iWorkHandle, sIsoCode, lines) ? INFOLINES : 0;
}

JNIEXPORT jstring JNICALL Java_com_peltetia_batch_QuickAddress_getLicenceInfoNative(JNIEnv *env, jobject self, jint iWorkHandle, jstring sIsoCode, jint iLicenceInfoIndex)
{
	char lines[INFOLINES][160];
	if (!licenceInfo(env, iWorkHandle, sIsoCode, lines) || !inRange(env, iLicenceInfoIndex, INFOLINES, qaerr_OUTOFRANGE))
		return NULL;
	return (*env)->NewStringUTF(env, lines[iLicenceInfoIndex]);
}

JNIEXPORT jobjectArray JNICALL Java_com_peltetia_batch_QuickAddress_getAllLicenceInfoNative(JNIEnv *env, jobject self, jint iWorkHandle, jstring sIsoCode)
{
	char lines[INFOLINES][160];
	char *values[INFOLINES] = { lines[0], lines[1], lines[2], lines[3] };
	return licenceInfo(env, iWorkHandle, sIsoCode, lines) ? strings(env, values, INFOLINES) : NULL;
}

JNIEXPORT jobjectArray JNICALL Java_com_peltetia_batch_QuickAddress_qaSystemInfoNative(JNIEnv *env, jobject self)
{
	int workCount = 0, searchCount = 0;
	char lines[INFOLINES][96];
	char *values[INFOLINES] = { lines[0], lines[1], lines[2], lines[3] };
	if (!running(env))
		return NULL;
	for (int i = 0; i < MAXWORK; i++)
		workCount += works[i].used;
	for (int i = 0; i < MAXSEARCH; i++)
		searchCount += searches[i].used;
	snprintf(lines[0], 96, "Stand-in QuickAddress library (stubs/QuickAddress.c), no postal data");
	snprintf(lines[1], 96, "Startup flags: 0x%lX", startupFlags);
	snprintf(lines[2], 96, "Open work handles: %d", workCount);
	snprintf(lines[3], 96, "Open searches: %d", searchCount);
	return strings(env, values, INFOLINES);
}

JNIEXPORT jobject JNICALL Java_com_peltetia_batch_QuickAddress_getMatchInfoNative(JNIEnv *env, jobject self, jint iSearchHandle)
{
	Search *search = findSearch(env, iSearchHandle);
	if (search == NULL)
		return NULL;
	char matchType[2] = { search->returnCode[0], '\0' };
	jobject info = newResult(env, "com/peltetia/batch/MatchInfo");
	setString(env, info, "isoCode", search->iso);
	setString(env, info, "matchType", matchType);
	setInt(env, info, "confidence", search->confidence);
	setInt(env, info, "postcodeAction", search->postcodeAction);
	setInt(env, info, "addressAction", search->addressAction);
	setLong(env, info, "genericInfo", search->genericInfo);
	setLong(env, info, "countryInfo", search->lineCount);
	setLong(env, info, "extendedCountryInfo", search->unusedCount);
	return info;
}

JNIEXPORT jobjectArray JNICALL Java_com_peltetia_batch_QuickAddress_getFormattedAddressNative(JNIEnv *env, jobject self, jint iSearchHandle)
{
	Search *search = findSearch(env, iSearchHandle);
	return search == NULL ? NULL : strings(env, search->lines, search->lineCount);
}

JNIEXPORT jobject JNICALL Java_com_peltetia_batch_QuickAddress_layoutLineElementsNative(JNIEnv *env, jobject self, jint iWorkHandle, jstring sIsoCode, jint iLayoutIndex)
{
	DataSet *set = findCountry(env, iWorkHandle, sIsoCode);
	if (set == NULL)
		return NULL;
	Work *work = &works[iWorkHandle];
	if (set != work->set)
	{
		fail(env, "The data set is not the layout's", qaerr_INVALIDCOUNTRY);
		return NULL;
	}
	if (!inRange(env, iLayoutIndex, work->layout->lineCount, qaerr_OUTOFRANGE))
		return NULL;
	jobject elements = newResult(env, "com/peltetia/batch/LayoutLineElements");
	setString(env, elements, "lineLabel", work->layout->lines[iLayoutIndex].label);
	setLong(env, elements, "flags", work->layout->lines[iLayoutIndex].flags);
	return elements;
}

JNIEXPORT jint JNICALL Java_com_peltetia_batch_QuickAddress_unusedLineCountNative(JNIEnv *env, jobject self, jint iSearchHandle)
{
	Search *search = findSearch(env, iSearchHandle);
	return search == NULL ? 0 : search->unusedCount;
}

JNIEXPORT jobject JNICALL Java_com_peltetia_batch_QuickAddress_getUnusedInputNative(JNIEnv *env, jobject self, jint iSearchHandle, jint iUnusedIndex)
{
	Search *search = findSearch(env, iSearchHandle);
	if (search == NULL || !inRange(env, iUnusedIndex, search->unusedCount, qaerr_OUTOFRANGE))
		return NULL;
	return newUnusedInput(env, &search->unused[iUnusedIndex]);
}

JNIEXPORT jobjectArray JNICALL Java_com_peltetia_batch_QuickAddress_getAllUnusedInputNative(JNIEnv *env, jobject self, jint iSearchHandle)
{
	Search *search = findSearch(env, iSearchHandle);
	if (search == NULL)
		return NULL;
	jobjectArray all = newArray(env, search->unusedCount, "com/peltetia/batch/UnusedInput");
	for (int i = 0; i < search->unusedCount; i++)
		(*env)->SetObjectArrayElement(env, all, i, newUnusedInput(env, &search->unused[i]));
	return all;
}
