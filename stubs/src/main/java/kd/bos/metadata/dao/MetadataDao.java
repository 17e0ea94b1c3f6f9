// Stand-in for the platform's MetadataDao: form layouts read from form/<number>.form on the class path, one control
// per line as "kind key" (kind "attachmentpanel" for an attachment panel).
package kd.bos.metadata.dao;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import kd.bos.exception.KDBizException;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.AttachmentPanelAp;

public class MetadataDao {

    private static String path(String number) {
        return "form/" + number + ".form";
    }

    /** The layout's id is its number, when the layout exists. */
    public static String getIdByNumber(String number, MetaCategory category) {
        return MetadataDao.class.getClassLoader().getResource(path(number)) == null ? null : number;
    }

    public static Object readRuntimeMeta(String id, MetaCategory category) {
        InputStream in = id == null ? null : MetadataDao.class.getClassLoader().getResourceAsStream(path(id));
        if (in == null) {
            throw new KDBizException("No form layout " + id);
        }
        FormMetadata form = new FormMetadata();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.trim().split("\\s+");
                if (parts.length == 2 && !parts[0].startsWith("#")) {
                    form.getItems().add("attachmentpanel".equals(parts[0]) ? new AttachmentPanelAp(parts[1]) : new ControlAp<Object>(parts[1]));
                }
            }
        } catch (IOException e) {
            throw new KDBizException("Cannot read form layout " + id + ": " + e.getMessage());
        }
        return form;
    }
}
