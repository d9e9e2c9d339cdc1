/*
 * Builds the list of achievements from the bundled achievements.json file. The key of each object
 * child of the root names the class to create by reflection. That object's fields go to the new
 * instance's init, and the result is logged and appended. getAchievement then finds an entry by id
 * with a linear scan.
 */
package com.melriza.prismatoids.social;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.badlogic.gdx.utils.reflect.ReflectionException;

import java.util.ArrayList;
import java.util.List;

public class AchievementManager {
    private List<Achievement> achievements = new ArrayList<>();
    private static String TAG = AchievementManager.class.toString();
    /**
     * Returns the first achievement whose id equals the argument, or null when none does;
     * duplicate ids are not checked on load.
     */
    public Achievement getAchievement(String id) {
        for (Achievement achievement : achievements) {
            if (achievement.getId().equals(id)) {
                return achievement;
            }
        }
        return null;
    }

    /**
     * Returns the live list, so changes by a caller affect the manager.
     */
    public List<Achievement> getAchievements() {
        return achievements;
    }

    /**
     * Appends without clearing, so calling it twice lists every achievement twice.
     */
    public void init(){
        JsonValue root = new JsonReader().parse(Gdx.files.internal("achievements.json"));

        // Only object children are read; entries of any other JSON type are skipped.
        for (JsonValue child = root.child; child != null; child = child.next) {
            if (child.type() == JsonValue.ValueType.object) {
                Achievement achievement = null;
                // The key must be a full class name of an Achievement subclass with a no-argument
                // constructor, such as ToidAchievement.
                String type = child.name();
                try {
                    achievement = (Achievement) ClassReflection.newInstance(ClassReflection.forName(type));
                } catch (ReflectionException e) {
                    e.printStackTrace();
                }
                // All eight fields are read from every entry, and test must be a TestType name.
                achievement.init(child.get("id").asString(),
                        child.get("name").asString(),
                        child.get("desc").asString(),
                        child.get("type").asString(),
                        child.get("test").asString(),
                        child.get("value").asFloat(),
                        child.get("incremental").asBoolean(),
                        child.get("percentage").asBoolean()
                );
                Gdx.app.debug(TAG, achievement.toString());
                achievements.add(achievement);
            }
        }
    }
}
