// Stand-in for the platform's UserOperationUtils: a user name built from a full pinyin that no bos_user holds yet.
package kd.bos.sec.user.utils;

import java.util.Set;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class UserOperationUtils {

    /** The pinyin itself, or the pinyin followed by the first number that makes it unused. */
    public static String getUserNameByFullPinyin(long userId, String fullPinyin, Set<String> reservedNames) {
        String name = fullPinyin;
        for (int i = 1; taken(name, userId) || (reservedNames != null && reservedNames.contains(name)); i++) {
            name = fullPinyin + i;
        }
        return name;
    }

    private static boolean taken(String name, long userId) {
        return QueryServiceHelper.exists("bos_user", new QFilter("username", "=", name).and("id", "!=", userId).toArray());
    }
}
