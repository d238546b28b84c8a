// Stand-in for the VK ID SDK's internal VKIDDeps (the SDK can't be had here): only the type is used.
package com.vk.id.internal.di;

public interface VKIDDeps {
}
