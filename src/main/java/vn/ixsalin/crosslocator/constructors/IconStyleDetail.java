/*
 * Plain data for one icon set: id, display name, near and far distance integers and sprite paths,
 * built through the Lombok builder or all-args constructor.
 */
package vn.ixsalin.crosslocator.constructors;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

/**
 * Cấu hình một bộ icon hiển thị.
 */
@Builder
@Getter
@Setter
@AllArgsConstructor
public class IconStyleDetail {

    private String id;

    private String displayName;

    private int nearDistance;

    private int farDistance;

    private List<String> spritePaths;
}
