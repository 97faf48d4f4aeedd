package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.main;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.Resources;

import com.talnoria.esocialbike.mobileapp.R;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The build's resources are the antitheft flavour (R.integer.lock_logic 0); the lock flavour's
 * build has 1 there. This shadow makes the resources answer as the lock flavour's build does: 1
 * for lock_logic, every other value as read. Use with {@code @Config(shadows = ShadowLockFlavour.class)}.
 */
@Implements(Resources.class)
public class ShadowLockFlavour extends ShadowResources {

    @RealObject
    private Resources resources;

    @Implementation
    protected int getInteger(int id) {
        return id == R.integer.lock_logic ? 1 : reflector(ResourcesIntegers.class, resources).getInteger(id);
    }

    @ForType(Resources.class)
    interface ResourcesIntegers {

        @Direct
        int getInteger(int id);
    }
}
