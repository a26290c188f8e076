package com.renrario.watching.api;

import com.renrario.watching.model.Favorite;

import java.util.ArrayList;

import org.json.JSONArray;

import retrofit.http.JsonField;
import retrofit.http.POST;

import rx.Observable;

///////////////////////////////////////////////////////////////////////////
// 收藏
///////////////////////////////////////////////////////////////////////////
public interface FavoriteApiService {

	/**
	 * 收藏文章
	 *
	 * @param item_ids id集合
	 */
	@POST ("/favorite/add")
	Observable<BaseResponse<ArrayList<Favorite>>> addFavorite(
			@JsonField ("item_ids") JSONArray item_ids);

	/**
	 * 删除收藏
	 *
	 * @param ids id集合
	 */
	@POST ("/favorite/delete")
	Observable<BaseResponse> deleteFavorites(@JsonField ("ids") JSONArray ids);

	/**
	 * 收藏列表
	 *
	 * @param id    起始id
	 * @param count 获取数量
	 */
	@POST ("/favorite/list")
	Observable<BaseResponse<ArrayList<Favorite>>> getFavorites(
			@JsonField ("id") String id, @JsonField ("count") int count);


	/**
	 * 收藏取消
	 *
	 * @param item_id 文章id
	 */
	@POST ("/favorite/cancel")
	Observable<BaseResponse> cancelFavorite(@JsonField ("item_id") String item_id);
}
