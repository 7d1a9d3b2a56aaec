/*
 * Favourite endpoints built on the two roles of Collect: favoriteTypeItems lists the types,
 * favoriteItems lists the favourites of one type by its uid, and add and remove change them.
 */
package cn.teltaren.coolschool.api;

import cn.teltaren.coolschool.model.Collect;
import cn.teltaren.coolschool.model.ProtocolData;

import com.quarivio.http.api.annotation.Get;
import com.quarivio.http.api.annotation.Param;
import com.quarivio.http.api.annotation.Post;

import java.util.List;

/**
 * 收藏
 */
public interface FavoriteApi {

	/**
	 * favourite types with the user's count of each
	 */
	@Get("favorite/type/items")
	ProtocolData<List<Collect>> favoriteTypeItems();

	/**
	 * Takes the uid of the favourite itself, not the uid of its target.
	 */
	@Post("favorite/remove")
	ProtocolData<Object> favoriteRemove(@Param("uid") int favoriteUid);

	@Post("favorite/add")
	ProtocolData<Object> favoriteAdd(@Param("type_uid") int typeUid, @Param("target_uid") int targetUid,
			@Param("title") String title);

	/**
	 * the user's favourites of one type
	 */
	@Get("favorite/items")
	ProtocolData<List<Collect>> favoriteItems(@Param("type_uid") int typeUid);
}
