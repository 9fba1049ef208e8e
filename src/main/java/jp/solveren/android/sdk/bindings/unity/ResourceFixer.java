/*
 * Rewrites, at run time, every int field in each nested class of the SDK's R class with the
 * resource ID that the host Activity's Resources report for the same type and name. The single
 * static method walks the nested classes and their fields in reflection order. It logs a warning
 * for each non-int field and skips it. It stops with ResourceFixerException at the first resource
 * that is missing or cannot be written, and fields already rewritten keep their new values.
 */
package jp.solveren.android.sdk.bindings.unity;

import android.app.Activity;
import android.content.res.Resources;

import java.lang.reflect.Field;

import jp.solveren.android.sdk.R;
import jp.solveren.android.sdk.internal.core.util.StringFormatter;
import jp.solveren.android.sdk.infrastructure.Logger;

/**
 * niconico SDKが使用するリソース定義を修正するクラスです。
 * <p>
 * R クラスの各フィールドに、実行時にアプリのパッケージから取得したリソースIDを設定し直します。
 */
public class ResourceFixer {
    private static final String logTag = ResourceFixer.class.getSimpleName();

    /**
     * R クラスの各int型フィールドに、指定したActivityのパッケージから取得したリソースIDを設定します。
     * @param activity リソースとパッケージ名の取得に使用するActivity。
     * @throws ResourceFixerException リソースが見つからない、またはフィールドに設定できない場合。
     */
    public static void fixResourceIds(final Activity activity) throws ResourceFixerException {

        // パッケージ名も指定したActivityのパッケージ名に上書きする
        final Resources resources = activity.getResources();
        final String applicationPackage = activity.getPackageName();

        // Each nested class of R gives the resource type through its simple name, so field
        // R.string.title is looked up as name "title" with type "string".
        for (Class<?> resourceSubclass : R.class.getDeclaredClasses()) {
            for (Field field : resourceSubclass.getDeclaredFields()) {
                final String resourceType = resourceSubclass.getSimpleName();
                final String resourceName = field.getName();
                // Only int fields are rewritten; any other type, such as an int[] field, is logged
                // as a warning and skipped instead of failing the walk.
                if (field.getType() != int.class) {
                    Logger.postReleaseWarn(StringFormatter.format(
                            "specified field R.%s.%s has type %s.", resourceType, resourceName,
                            field.getType().getSimpleName()));
                    continue;
                }
                // getIdentifier returns 0 when the app has no matching resource, which selects the
                // failure branch below.
                final int id = resources.getIdentifier(field.getName(), resourceType, applicationPackage);
                if (id != 0) {
                    field.setAccessible(true);
                    try {
                        // A null target is passed, so the field must be static for the write to
                        // succeed.
                        field.setInt(null, id);
                    } catch (final IllegalAccessException e) {
                        String errorMsg = StringFormatter.format(
                                "access to R.%s.%s denied.", resourceType, resourceName);
                        Logger.e(logTag, errorMsg, e);
                        // The exception is logged, then rethrown wrapped, which ends the whole
                        // walk at the first field that cannot be written.
                        throw new ResourceFixerException(errorMsg, e);
                    }
                } else {
                    String msg = StringFormatter.format(
                            "resource R.%s.%s is declared but corresponding resource has not been found.",
                            resourceType, resourceName);
                    Logger.e(logTag, msg);
                    // A declared R entry with no matching resource in the app is also fatal, and
                    // no later fields are processed.
                    throw new ResourceFixerException(msg);
                }
            }
        }
    }
}
